// Stand-in for the Baidu location SDK's listener (a vendor SDK).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
