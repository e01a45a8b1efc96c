package com.peltero.repository;

/*synthetic*/ class Transaction$1
{
}
