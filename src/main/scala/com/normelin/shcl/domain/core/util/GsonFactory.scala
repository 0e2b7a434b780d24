package com.normelin.shcl.domain.core.util

import com.google.gson.{Gson, GsonBuilder}
import java.lang.reflect.Modifier
import org.apache.commons.pool2.{BasePooledObjectFactory, PooledObject}
import org.apache.commons.pool2.impl.DefaultPooledObject

/**
  * Factory to be used by object pool
  */
class GsonFactory extends BasePooledObjectFactory[Gson] {
  /**
   * The pool calls this whenever it needs another Gson instance.
   */
  override def create(): Gson = {
    //Code to create an object Gson
    new GsonBuilder()
      .setDateFormat("yyyy-MM-dd HH:mm:ss-0000")
      .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create()
  }

  override def wrap(gson: Gson): PooledObject[Gson] = {
    // Use the DefaultPooledObject implementation.
    return new DefaultPooledObject[Gson](gson)
  }
}
