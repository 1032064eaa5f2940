/*
 * Keeps a SettingsRepository in a view model that declares no methods.
 */
package com.cytaria.all.accounting.vm

import androidx.lifecycle.ViewModel
import app.repository.SettingsRepository

class InstallAppViewModel(private val repository: SettingsRepository) : ViewModel()
