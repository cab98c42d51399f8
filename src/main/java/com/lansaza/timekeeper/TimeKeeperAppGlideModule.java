package com.lansaza.timekeeper;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module 配置 for app
 */
public final class TimeKeeperAppGlideModule extends AppGlideModule {
}
