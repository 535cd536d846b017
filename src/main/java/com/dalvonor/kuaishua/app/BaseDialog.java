package com.dalvonor.kuaishua.app;

/**
 * UI公共基类
 */
public abstract class BaseDialog {

    /**
     * 变量初始化
     */
    public abstract void initVars();

    /**
     * 初始化对话框
     */
    public abstract void initDialog();

    /**
     * 展示对话框
     */
    public abstract void show();

    /**
     * 展示对话框
     */
    public abstract void show(int msg);

    /**
     * 展示对话框
     */
    public abstract void show(String title, String msg);
    
    /**
     * 展示对话框
     */
    public abstract void show(String msg);

    /**
     * 销毁对话框
     */
    public abstract void hide();
}
