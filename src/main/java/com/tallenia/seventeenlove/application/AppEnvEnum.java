/*
 * Names the two environments that AppEnvHelper chooses between.
 */
package com.tallenia.seventeenlove.application;

public enum AppEnvEnum {
  DEBUG,
  ONLINE;
}
