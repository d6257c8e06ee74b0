// Stand-in for React Native's ViewManager: the type a ReactPackage's view managers have.
package com.facebook.react.uimanager

/**
 * No members; React Native's declares getName and createViewInstance.
 */
abstract class ViewManager<T, C>
