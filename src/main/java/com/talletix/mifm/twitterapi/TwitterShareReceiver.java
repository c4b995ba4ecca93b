/*
 * Exposes Umeng's Twitter share receiver unchanged under this package's class name.
 */
package com.talletix.mifm.twitterapi;

import com.umeng.socialize.handler.UMTwitterReceiver;

public class TwitterShareReceiver extends UMTwitterReceiver {}
