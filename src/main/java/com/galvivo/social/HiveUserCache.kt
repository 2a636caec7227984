/*
 * Keeps profiles in memory, keyed by uid, with a second map from vid to uid. A lookup by vid
 * therefore takes two steps through the maps. Adding a profile whose uid is already stored
 * replaces the earlier one.
 */
package com.galvivo.social

import androidx.collection.ArrayMap
import com.galvivo.SocialHive

// NOTE: 유저 정보 캐시 및 관리를 위한 클래스.
object HiveUserCache {
    private val uidToProfile: MutableMap<String, SocialHive.ProfileHive> = ArrayMap<String, SocialHive.ProfileHive>()
    private val vidToUid: MutableMap<String, String> = ArrayMap<String, String>()

    fun addProfile(profile: SocialHive.ProfileHive?) {
        // A profile with a null or blank uid is ignored entirely.
        profile?.uid?.takeIf { it.isNotBlank() }?.let { uid ->
            uidToProfile[uid] = profile

            // A null or blank vid still stores the profile but adds no vid entry, so that profile
            // can be reached only through getAllUsers.
            profile.vid?.takeIf { it.isNotBlank() }?.let { vid ->
                vidToUid[vid] = uid
            }
        }
    }

    fun addProfiles(profileList: List<SocialHive.ProfileHive>) {
        profileList.forEach {
            addProfile(it)
        }
    }

    fun getAllUsers(): Array<SocialHive.ProfileHive> {
        return uidToProfile.values.toTypedArray()
    }

    fun getProfileByVID(vid: String): SocialHive.ProfileHive? {
        // Returns null when the vid was never added with a non-blank uid.
        return vidToUid[vid]?.let { uidToProfile[it] }
    }
}
