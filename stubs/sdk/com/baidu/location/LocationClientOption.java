// Stand-in for the Baidu location SDK (not available here).
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
