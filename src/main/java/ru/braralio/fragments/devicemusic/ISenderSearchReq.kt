/*
 * Receives a search query, possibly null, from whatever sends search requests.
 */
package ru.braralio.fragments.devicemusic

interface ISenderSearchReq {
    fun request(query: String?)
}
