/*
 * Exposes two highlight feeds, recent and popular, filtered by the selected skill and by a live
 * set of blocked user ids, plus actions that block, vote, report and upload. Setting selectedSkill
 * makes flatMapLatest drop the previous repository query and start a new one for each feed. Each
 * new list is filtered against the latest blocked ids. Upload progress moves from Uploading(0f)
 * through progress updates to Done or Failed, and stays there until resetUpload sets Idle.
 */
package com.talrovio.volleyform.highlights

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Front door for the Highlights feed: skill filter, two feeds, uploads, votes. */
class HighlightsViewModel(
    private val repo: HighlightsRepository = HighlightsRepository()
) : ViewModel() {

    /**
     * Starts at the first component of the first SKILLS entry, so the feeds load before any
     * selection.
     */
    val selectedSkill = MutableStateFlow<String>(Highlight.SKILLS.first().first)

    /** Blocked uids (live) — filtered out of both feeds client-side. */
    private val blockedIds = repo.blockedUserIds()

    /**
     * An error from the query or the blocked ids turns this feed into an empty list and ends it.
     * WhileSubscribed(5000) keeps the query alive for 5 s after the last collector leaves.
     */
    val recent: StateFlow<List<Highlight>> =
        selectedSkill.flatMapLatest { repo.recent(skill = it) }
            .combine(blockedIds) { list, blocked -> list.filter { it.userId !in blocked } }
            .catch { emit(emptyList()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val popular: StateFlow<List<Highlight>> =
        selectedSkill.flatMapLatest { repo.popular(skill = it) }
            .combine(blockedIds) { list, blocked -> list.filter { it.userId !in blocked } }
            .catch { emit(emptyList()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _uploadState = MutableStateFlow<UploadState>(UploadState.Idle)
    val uploadState: StateFlow<UploadState> = _uploadState

    fun selectSkill(skill: String) {
        selectedSkill.value = skill
    }

    fun block(userId: String) {
        // runCatching discards failures, so callers never learn of them.
        viewModelScope.launch { runCatching { repo.blockUser(userId) } }
    }

    fun myVote(highlightId: String): Flow<Int?> = repo.myVote(highlightId)

    fun vote(highlightId: String, value: Int, currentVote: Int?) {
        viewModelScope.launch { runCatching { repo.vote(highlightId, value, currentVote) } }
    }

    fun report(highlightId: String) {
        viewModelScope.launch { runCatching { repo.report(highlightId) } }
    }

    fun upload(context: Context, videoUri: Uri, title: String, skill: String) {
        // Set before launching so the UI shows Uploading(0f) at once.
        _uploadState.value = UploadState.Uploading(0f)
        viewModelScope.launch {
            runCatching {
                repo.upload(context, videoUri, title, skill) { p ->
                    _uploadState.value = UploadState.Uploading(p)
                }
            }.onSuccess {
                _uploadState.value = UploadState.Done
            }.onFailure { e ->
                _uploadState.value = UploadState.Failed(e.message ?: "Upload failed")
            }
        }
    }

    fun resetUpload() {
        _uploadState.value = UploadState.Idle
    }
}
