/*
 * Subclasses the JPush JCommonService as is, adding no fields or methods.
 */
package com.ralrevik.ledong.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
