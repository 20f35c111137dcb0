// Plain stand-in for the bottom-sheet menu library's click listener (g.a.a, a library not served on
// Maven Central), written from the app's calls only.
package g.a.a;

/**
 * 菜单项点击回调
 */
public interface c_2 {
    void a(b_2 item);
}
