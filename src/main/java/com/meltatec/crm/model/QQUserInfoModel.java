package com.meltatec.crm.model;

/**
 * The QQ SDK's user info answer.
 */
public class QQUserInfoModel {
}
