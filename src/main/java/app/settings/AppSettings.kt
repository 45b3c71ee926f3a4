/*
 * Holds app-wide settings as delegated properties, each tied to a string key, with progress read
 * as a Flow of Int.
 */
package app.settings

import com.common.loud.data.storage.MyDataStore
import com.common.loud.data.storage.Preference
import kotlinx.coroutines.flow.Flow

object AppSettings {
    var adChannel by Preference<String>("adChannel", "")
    var isNew by Preference("NEW", true)

    var progress: Flow<Int> by MyDataStore("PROGRESS", 20)
}
