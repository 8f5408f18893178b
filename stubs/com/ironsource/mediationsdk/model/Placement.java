// Stand-in for the IronSource mediation SDK: no network; init loads a reward video at once.
package com.ironsource.mediationsdk.model;

public class Placement {
}
