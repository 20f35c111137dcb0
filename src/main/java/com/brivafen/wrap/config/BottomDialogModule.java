/*
 * Data holder for the bottom dialog menu: string settings plus a list of ButtonItem entries.
 */
package com.brivafen.wrap.config;

import java.util.List;

/** 底部弹窗菜单 */
public class BottomDialogModule {
    public String open;
    public String backgroundColor;
    public String color;
    public List<ButtonItem> list;
}
