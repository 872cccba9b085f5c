// Stand-in for the Baidu location SDK's fix: the app only holds one.
package com.baidu.location;

public class BDLocation {
}
