package app.dispatch

import qb.n0_2
import qb.w1_2

/**
 * Being sealed, every subclass must live in this package and module.
 */
internal sealed class HandlerDispatcher : w1_2(), n0_2
