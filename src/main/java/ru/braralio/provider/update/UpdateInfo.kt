/*
 * Holds the parsed update reply; fields stay null when their keys are absent.
 */
package ru.braralio.provider.update

class UpdateInfo {
    var latestVersion: String? = null
    var apkUrl: String? = null
}
