/*
 * Wires Koin dependency injection: each view model receives its repository from the graph, and
 * every repository shares one RemoteDataSource.
 */
package com.cytaria.all.accounting.app

import app.repository.FeedbackRepository
import app.repository.LoginRepository
import app.repository.MainRepository
import app.repository.SettingsRepository
import app.repository.SplashRepository
import app.remote.datasource.RemoteDataSource
import com.cytaria.all.accounting.vm.FeedbackViewModel
import com.cytaria.all.accounting.vm.InstallAppViewModel
import com.cytaria.all.accounting.vm.LoginViewModel
import com.cytaria.all.accounting.vm.MainViewModel
import com.cytaria.all.accounting.vm.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * get is resolved only when a view model is created, so repositories declared in repositoryModule
 * need not be loaded before this module.
 */
val viewModelModule = module {
    viewModel { FeedbackViewModel(get<FeedbackRepository>()) }
    viewModel { SplashViewModel(get<SplashRepository>()) }
    viewModel { MainViewModel(get<MainRepository>()) }
    viewModel { InstallAppViewModel(get<SettingsRepository>()) }
    viewModel { LoginViewModel(get<LoginRepository>()) }
}
val repositoryModule = module {
    // Declared single so each repository below gets the same RemoteDataSource instance.
    single { RemoteDataSource() }
    single { FeedbackRepository(get<RemoteDataSource>()) }
    single { SplashRepository(get<RemoteDataSource>()) }
    single { MainRepository(get<RemoteDataSource>()) }
    single { SettingsRepository(get<RemoteDataSource>()) }
    single { LoginRepository(get<RemoteDataSource>()) }
}

/**
 * Both modules must be loaded together, because the view model definitions depend on repositories
 * from the other module.
 */
val appModule = listOf(viewModelModule, repositoryModule)
