package com.renrifen.driving.personal.edition.event;

/**
 * 报名成功触发
 */

public class SignUpEvent {
}
