// Stand-in for the Alibaba real-person verification SDK (com.alibaba.security.realidentity.RPVerifyCheckEnvException): the
// device cannot run a verification.
package com.alibaba.security.realidentity;

public class RPVerifyCheckEnvException extends Exception {
    public RPVerifyCheckEnvException(String message) {
        super(message);
    }
}
