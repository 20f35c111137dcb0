// Plain stand-in for the Getui push SDK (com.igexin.sdk, not served on Maven Central),
// written from the app's calls only.
package com.igexin.sdk;

/**
 * 推送标签
 */
public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
