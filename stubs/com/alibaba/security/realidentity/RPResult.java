// Stand-in for the Alibaba real-person verification SDK (com.alibaba.security.realidentity.RPResult): the outcome of a
// verification.
package com.alibaba.security.realidentity;

public enum RPResult {
    AUDIT_PASS,
    AUDIT_FAIL,
    AUDIT_NOT
}
