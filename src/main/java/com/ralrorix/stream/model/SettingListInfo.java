package com.ralrorix.stream.model;

import java.util.List;

/**
 * 设置列表信息
 */
public class SettingListInfo {

    //类别名称
    public String name;
    //子项列表
    public List<SettingsContentInfo> childList;
    //是否完成
    public boolean finished;
}
