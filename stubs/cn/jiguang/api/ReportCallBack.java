// Stand-in for the JPush client's report callback interface (push service).
package cn.jiguang.api;

public interface ReportCallBack {
    void onFinish(int responseCode);
}
