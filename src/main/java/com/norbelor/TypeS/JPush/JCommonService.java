/*
 * Subclasses the JPush library's common service without adding any behaviour.
 */
package com.norbelor.TypeS.JPush;

public class JCommonService extends cn.jpush.android.service.JCommonService {

}
