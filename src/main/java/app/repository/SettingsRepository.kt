/*
 * Repository that takes a RemoteDataSource parameter and declares no properties or methods.
 */
package app.repository

import app.remote.datasource.RemoteDataSource

class SettingsRepository(settingsRemoteDataSource: RemoteDataSource) {
}
