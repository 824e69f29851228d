/*
 * Declares five paired methods, each taking a tag and a message, with an overload that also takes
 * a Throwable, and each returning an int.
 */
package com.velleno.rasa.utils.photoview.log;

/**
 * LOG输出接口，如果想控制库的Log输出，继承此类/实现此接口，并用此实现类中对应的方法输出内容，交给
 * {@link LogManager} 来管理
 * 
 */
@SuppressWarnings({"PMD.ShortMethodName"})
public interface Logger {

    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable tr);

    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);

}
