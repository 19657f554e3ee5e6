package com.ralrevik.ledong.bean;

import com.ralrevik.ledong.utils.OnlyouUpdateManager;

/**
 * 版本更新数据（checkNewVersion返回）
 */
public class Version extends OnlyouUpdateManager.Version {
}
