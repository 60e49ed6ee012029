// Stand-in for Udesk's UdeskConfig (Udesk SDK, a vendor module the Maven registry does not serve).
// The chat settings entryChat takes; the app only ever asks for the defaults.
package cn.udesk.config

class UdeskConfig private constructor() {
    companion object {
        @JvmStatic
        fun createDefualt() = UdeskConfig()
    }
}
