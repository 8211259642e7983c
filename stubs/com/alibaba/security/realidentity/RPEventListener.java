// Stand-in for the Alibaba real-person verification SDK (com.alibaba.security.realidentity.RPEventListener): told when a
// verification ends.
package com.alibaba.security.realidentity;

public abstract class RPEventListener {
    public abstract void onFinish(RPResult auditResult, String code, String msg);
}
