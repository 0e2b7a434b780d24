/*
 * Converts objects to and from JSON using Gson instances borrowed from one lazily built shared
 * pool, handing each back in finally so a failing call does not keep it. Errors are logged rather
 * than rethrown and leave the result null.
 */
package com.normelin.shcl.domain.core.util

import com.google.gson.{Gson, JsonSyntaxException}
import org.apache.commons.pool2.ObjectPool
import org.apache.commons.pool2.impl.GenericObjectPool

object SerializeUtil extends Loggable {
  private lazy val pool: ObjectPool[Gson] = new GenericObjectPool[Gson](new GsonFactory())

  def serialize(obj: AnyRef): String = {
    var gson: Gson = null
    var retVal: String = null

    try {
      gson = pool.borrowObject()
      retVal = gson.toJson(obj)
    } catch {
      case e: Throwable =>
        logError("An error ocurred borrowing Gson object from pool: %s".format(e.getMessage), e)
    } finally {
      // gson is still null when borrowObject itself threw, so there is nothing to hand back.
      if (gson != null)
        pool returnObject gson
    }

    retVal
  }

  def deserialize[T](json: String, clazz: Class[_]): T = {
    var gson: Gson = null
    var retVal: Object = null

    try {
      gson = pool.borrowObject()
      retVal = gson.fromJson(json, clazz)
    } catch {
      case e: JsonSyntaxException =>
        logError("JsonSyntax Error deserializing base json:[%s] %s ".format(json, e.getMessage), e)

      case e: Throwable =>
        logError("Throwable error deserializing base json:[%s] %s ".format(json, e.getMessage), e)
    } finally {
      if (gson != null)
        pool returnObject gson
    }

    // After a caught error retVal is still null here, so the caller gets no exception.
    retVal.asInstanceOf[T]
  }
}
