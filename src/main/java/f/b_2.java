package f;

class b_2 {
    public static void a(Throwable $this$addSuppressed, Throwable exception) {
        f.a0.d.l.e($this$addSuppressed, "$this$addSuppressed");
        f.a0.d.l.e(exception, "exception");
        // Throwable.addSuppressed rejects self-suppression, so passing the same instance is
        // skipped.
        if ($this$addSuppressed != exception) {
            f.y.b_2.a.a($this$addSuppressed, exception);
        }
    }
}
