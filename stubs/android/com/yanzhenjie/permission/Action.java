/*
 * Stand-in for com.yanzhenjie:permission 2.0.0-rc's Action (no registry serves that library):
 * what runs when the permissions are granted or denied.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
