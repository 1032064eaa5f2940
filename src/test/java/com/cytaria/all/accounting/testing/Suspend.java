package com.cytaria.all.accounting.testing;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Calls a Kotlin suspend function from a Java test: {@code Suspend.await(c -> service.getToken(headers, c))}. */
public final class Suspend {

    /** One suspend call, given the continuation the compiled function takes last. */
    public interface Call<T> {
        Object invoke(Continuation<T> continuation);
    }

    private Suspend() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T await(Call<T> call) {
        try {
            // runBlocking holds this thread until the suspend call completes and hands back its
            // result; the continuation is cast to the call's type, hence the unchecked warning.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> call.invoke((Continuation<T>) continuation));
        } catch (InterruptedException e) {
            // Sets the interrupt flag again before failing the test.
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
