package com.tordavel.app.app;

import com.app.service.YYService;

/**
 * Empty subclass; all behaviour comes from YYService.
 */
public class BBS extends YYService {
}
