package com.api;
