package com.tordavel.app.app;

import com.app.service.MsgService;

/**
 * 消息服务
 */
public class BBM extends MsgService {


}
