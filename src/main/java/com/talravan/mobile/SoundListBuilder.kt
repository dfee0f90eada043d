package com.talravan.mobile
