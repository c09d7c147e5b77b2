/*
 * Serializable response that holds an optional AddressCategory, which only the class itself can
 * set.
 */
package tv.ralrorix.lib.entities.response

import java.io.Serializable

class PublishGroupsResponse : BaseResponse(), Serializable {
    var data: AddressCategory? = null
        private set
}
