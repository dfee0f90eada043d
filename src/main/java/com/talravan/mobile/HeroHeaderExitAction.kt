package com.talravan.mobile

// 헤더의 종료 버튼 동작
internal fun heroHeaderExitAction(onExit: () -> Unit): () -> Unit = { onExit() }
