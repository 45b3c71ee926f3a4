/*
 * Marks the app's Glide module so Glide's annotation processor picks it up.
 */
package com.common.loud

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()
