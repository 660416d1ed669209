/* Stand-in for the Fractalist ad SDK (com.fractalist.sdk), written for this project's tests: not the vendor's code. */
package com.fractalist.sdk.ad.data;

/** Only used as a parameter type by the project, so it has no values. */
public enum FtadShowState {
}
