/*
 * Declares the Koin modules. Only the presentation module registers anything, a MainViewModel
 * factory, and the modules list collects all four.
 */
package com.common.loud.di

import com.common.loud.ui.main.viewmodel.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * 表现层 Module
 */
val viewModelModule = module {
    viewModel { MainViewModel() }
}

/**
 * 仓库层 Module
 */
val reposModule = module {

}

/**
 * 远程数据层 Module
 */
val remoteModule = module {

}

/**
 * 本地数据层 Module
 */
val localModule = module {

}

val modules = listOf(
    viewModelModule,
    localModule,
    reposModule,
    remoteModule
)
