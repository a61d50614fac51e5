/*
 * Holds a ShopApi and exposes it unchanged as the public api property.
 */
package com.github.kr328.clash.data.repository

import com.github.kr328.clash.data.api.ShopApi

class ShopRepository(val api: ShopApi)
