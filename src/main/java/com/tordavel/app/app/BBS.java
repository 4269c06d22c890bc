package com.tordavel.app.app;

import com.app.service.AppService;

/**
 * Empty subclass; all behaviour comes from AppService.
 */
public class BBS extends AppService {
}
