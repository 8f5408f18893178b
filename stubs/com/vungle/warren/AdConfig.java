// Stand-in for the Vungle SDK: no network; a placement loaded after init is ready at once.
package com.vungle.warren;

public class AdConfig {
}
