/*
 * Subclasses JPush's JCommonService unchanged, so all behaviour is inherited.
 */
package com.prinoto.ehrapp.plus;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
