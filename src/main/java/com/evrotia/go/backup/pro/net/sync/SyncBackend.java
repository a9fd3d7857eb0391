package com.evrotia.go.backup.pro.net.sync;

/**
 * 所有支持网络备份的同步后端，必须实现该接口。
 */
public interface SyncBackend {
}
