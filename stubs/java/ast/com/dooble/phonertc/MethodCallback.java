// Stand-in for ast.com.dooble.phonertc.MethodCallback (from the call library that
// com.peltaro.assistbox builds on, not served by any registry): a callback that takes any
// arguments, used by the signal service, the HTTP helper and AssistBoxActivity.
package ast.com.dooble.phonertc;

public interface MethodCallback {
    void onCallBack(Object... args);
}
