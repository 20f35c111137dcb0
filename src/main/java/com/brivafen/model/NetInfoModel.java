package com.brivafen.model;

/** 网络状态: state -1 无网络, 否则为网络类型编号; type 为类型名称 */
public class NetInfoModel {
    public int state;
    /**
     * A display name, kept apart from the numeric state code.
     */
    public String type;
}
