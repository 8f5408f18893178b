// Stand-in for the Chartboost SDK: no network; once started, every location is cached, as its auto-cache does.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
    }
}
