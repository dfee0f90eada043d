/*
 * Receives (last visible index, total count) pairs and loads the next page for the current query
 * when scrolling nears the end. Shared states gate each load, so nothing runs during another load
 * or after hasMore turns false.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

class SoundLibraryCollector(
        private val hasMore: MutableState<Boolean>,
        private val loadingInitial: MutableState<Boolean>,
        private val loadingMore: MutableState<Boolean>,
        private val page: MutableState<Int>,
        private val sounds: MutableState<List<SoundCatalogItem>>,
        private val query: MutableState<String>,
    ) : FlowCollector<Pair<Int, Int>> {
        override suspend fun emit(value: Pair<Int, Int>) {
            val (lastVisibleIndex, totalCount) = value
            if (!hasMore.value || loadingInitial.value) return
            if (loadingMore.value) return
            if (totalCount <= 0) return
            // With 20 items, loading starts once index 16 is visible, because 16 is at least 20 −
            // 4.
            if (lastVisibleIndex < totalCount - 4) return
            val nextPage = page.value + 1

            // 자동 추가 로드는 50페이지까지로 제한한다.
            if (nextPage > 50) {
                hasMore.value = false
                return
            }
            loadingMore.value = true

            try {
                val beforeCount = sounds.value.size
                val more = loadMyInstantsSounds(query.value, nextPage)

                // 보고 있던 리스트 순서 그대로 이어붙이고 중복 url만 제거한다.
                val merged =
                        (sounds.value + more).distinctBy { sound ->
                            sound.url
                        }
                // If every fetched url was already present, the list did not grow and loading
                // stops instead of refetching duplicates.
                val actuallyGrew = merged.size > beforeCount
                sounds.value = merged
                page.value = nextPage
                hasMore.value =
                        more.isNotEmpty() && actuallyGrew && nextPage < 50
            } catch (e: Throwable) {
                // 로드에 실패하면 계속 재시도하지 말고 추가 로드를 멈춘다.
                hasMore.value = false
            } finally {
                // Clearing loadingMore in every outcome lets later emissions trigger loads again.
                loadingMore.value = false
            }
        }
    }
