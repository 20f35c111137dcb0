// Plain stand-in for the bottom-sheet menu library's item class (g.a.a, a library not served on
// Maven Central), written from the app's calls only.
package g.a.a;

/**
 * 被点击的菜单项: id 与在已显示项中的序号
 */
public class b_2 {

    private final int itemId;
    private final int index;

    public b_2(int itemId, int index) {
        this.itemId = itemId;
        this.index = index;
    }

    // 菜单项 id
    public int a() {
        return itemId;
    }

    // 在已显示项中的序号
    public int b() {
        return index;
    }
}
