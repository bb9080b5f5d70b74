/*
 * Data holder with four public String fields, none parsed or checked here.
 */
package com.ew.sdk.ads.model;

import e.w.BaseModel;

public class ConditionDelay extends BaseModel{
    public String delaytype;
    public String delaytime;
    public String startpos;
    public String posweight;
}
