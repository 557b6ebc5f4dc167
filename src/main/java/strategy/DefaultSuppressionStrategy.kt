package strategy

/**
 * The strategy SuppressedExceptionHelper uses unless a subclass creates another.
 */
class DefaultSuppressionStrategy : SuppressionStrategy
